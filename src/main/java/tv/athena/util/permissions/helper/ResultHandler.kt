package tv.athena.util.permissions.helper

/**
 * 批量处理时的结果处理器
 */
interface ResultHandler<T> {

}
