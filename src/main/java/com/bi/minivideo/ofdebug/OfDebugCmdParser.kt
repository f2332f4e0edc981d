/*
 * Turns one 'name@value' debug command into files under the effect directory and a small
 * OfDebugCmd result. Name commands remember the current game name and wipe the directory when that
 * name changes. Data commands write text or Base64-decoded bytes to a file named after that game
 * name or after the command itself. Each write target is first checked by isInsideEffectDir, and
 * unknown names return null.
 */
package com.bi.minivideo.ofdebug

import android.util.Base64
import com.bi.basesdk.util.FileUtil
import com.yy.mobile.util.Base64Utils
import com.yy.mobile.util.log.MLog
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

class OfDebugCmdParser(targetEffectDir: String) {

    val tag = "OfDebugClient"

    var effectDir = targetEffectDir

    /**
     * The last game name seen, which names the .ofeffect and .ofgame files, so data commands
     * depend on an earlier name command.
     */
    var gameName = ""

    @Throws(IOException::class)
    fun parse(cmd: String): OfDebugCmd? {

        MLog.info(tag, "receive [cmd:%s]", cmd)

        val dir = File(effectDir)

        // Recreated here on each call because a change of game name deletes the whole directory.
        if (!dir.exists()) {

            dir.mkdirs()

        }

        // Example: "game_name@foo" gives the name "game_name" and the value "foo". A value
        // containing '@' keeps only the text up to the next '@'. The command needs at least one
        // '@', otherwise cmdType[1] throws IndexOutOfBoundsException.
        val cmdType = cmd.split("@")

        val cmdName = cmdType[0]

        val cmdValue = cmdType[1]

        when (cmdName) {

            "effect_name",
            "game_name" -> {

                // reset game name
                if (gameName != cmdValue) {

                    gameName = cmdValue

                    // delete previous effects
                    val effectDir = File(effectDir)

                    if (effectDir.exists()) {

                        effectDir.deleteRecursively()

                    }

                }

                return OfDebugCmd(
                    cmdName,
                    "text"
                ).apply {

                    setCmdType(cmdValue)

                }

            }

            "effect_data" -> {

                // update effect data
                val filePath = File(effectDir, "$gameName.ofeffect")

                // Example: with gameName "../x" the path resolves outside the directory, so the
                // command is ignored.
                if (!isInsideEffectDir(filePath)) {

                    MLog.warn(tag, "ignore [cmd:%s]", cmdName)
                    return null

                }

                if (filePath.exists()) {

                    filePath.delete()

                }

                // The value is written as raw UTF-8 text, unlike the Base64 branches below.
                FileUtil.writeBytes(filePath, cmdType[1].toByteArray(Charset.forName("UTF-8")), false, true)

                return OfDebugCmd(
                    cmdName,
                    "json"
                ).apply {

                    setCmdName(filePath.absolutePath)

                }

            }

            "effect_data_base64" -> {

                val filePath = File(effectDir, "$gameName.ofeffect")

                if (!isInsideEffectDir(filePath)) {

                    MLog.warn(tag, "ignore [cmd:%s]", cmdName)
                    return null

                }

                if (filePath.exists()) {

                    filePath.delete()

                }

                FileUtil.writeBytes(
                    filePath,
                    Base64Utils.decode(
                        cmdType[1],
                        Base64.DEFAULT
                    ),
                    false,
                    true
                )

                return OfDebugCmd(
                    cmdName,
                    "base64"
                ).apply {

                    setCmdName(filePath.absolutePath)

                }

            }

            "game_data_base64" -> {

                // Same as the Base64 effect branch, but the bytes go to a .ofgame file.
                val filePath = File(effectDir, "$gameName.ofgame")

                if (!isInsideEffectDir(filePath)) {

                    MLog.warn(tag, "ignore [cmd:%s]", cmdName)
                    return null

                }

                if (filePath.exists()) {

                    filePath.delete()

                }

                FileUtil.writeBytes(
                    filePath,
                    Base64Utils.decode(
                        cmdType[1],
                        Base64.DEFAULT
                    ),
                    false,
                    true
                )

                return OfDebugCmd(
                    cmdName,
                    "base64"
                ).apply {

                    setCmdName(filePath.absolutePath)

                }

            }

            else -> {

                if (cmdName.startsWith("$")) {

                    // Example: "$icon.png@..." writes the decoded value to effectDir/icon.png. A
                    // name with a second '$' keeps only the part between the first two.
                    val newCmdName = cmdName.split("$")[1]

                    val filePath = File(effectDir, newCmdName)

                    if (!isInsideEffectDir(filePath)) {

                        MLog.warn(tag, "ignore [cmd:%s]", cmdName)
                        return null

                    }

                    if (filePath.exists()) {

                        filePath.delete()

                    }

                    MLog.debug(tag, "parse [file:${filePath.name}]")

                    FileUtil.writeBytes(
                        filePath,
                        Base64Utils.decode(
                            cmdType[1],
                            Base64.DEFAULT
                        ),
                        false,
                        true
                    )

                    return OfDebugCmd(
                        cmdName,
                        "base64"
                    ).apply {

                        setCmdName(filePath.absolutePath)

                    }

                }

            }

        }

        // Reached by names that match no branch and do not start with '$'.
        return null

    }

    @Throws(IOException::class)
    private fun isInsideEffectDir(file: File): Boolean {
        val base = File(effectDir).canonicalFile
        val target = file.canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

}
