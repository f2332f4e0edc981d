package com.yy.bi.videoeditor.interfaces

/** A progress dialog that the pro editor provides. */
interface IProgressDialog
