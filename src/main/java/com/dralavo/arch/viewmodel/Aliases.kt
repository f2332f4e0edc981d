package com.dralavo.arch.viewmodel

// Other names under which callers use the call result and the call handle.
typealias ApiResult<T> = CallResult<T>
typealias Event<T> = CallResult<T>
typealias NetResult<T> = CallResult<T>
typealias ViewModelResult<T> = CallResult<T>
typealias DataCallback<T> = ResultCallback<T>
typealias Cancelable = CallHandle
typealias CancelableCall = CallHandle
typealias PendingCall = CallHandle
typealias PostCall = CallHandle
typealias ViewModelCall = CallHandle
