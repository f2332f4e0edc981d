package tv.athena.util.image

import kotlin.m_2

@m_2
public object ImageDefaults {
    interface Constants {
        object Holder
    }
}
