package inputui2

/**
 * 输入控件构造Component的目前来说是写死在InputUIParser.createInputComponentByType().
 * 使用该注解标记这个方法
 */
@Retention(AnnotationRetention.SOURCE)
annotation class InputUiMarker
