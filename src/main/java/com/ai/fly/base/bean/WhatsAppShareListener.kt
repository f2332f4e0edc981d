package com.ai.fly.base.bean

/** Told about shares to WhatsApp; registered with ShareService. */
interface WhatsAppShareListener
