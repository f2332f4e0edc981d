package com.dralavo.davinci.util
