package com.ai.material

/** The template editor module's entry: set up once when the app starts using the editor. */
interface IVideoEditor3Service {
    fun init()
}
