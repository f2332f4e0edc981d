package transfer

import api.TaskCallback

/** The transfer process, told as tasks come and go. */
interface ServiceCallback : TaskCallback
