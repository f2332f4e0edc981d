package com.midaza.push

import com.ai.fly.base.service.await
import standin.StandInServer

/** Runs the main looper, its clock moving on (delayed work of the push core too), until the condition holds (at most 20 s). */
fun settle(condition: () -> Boolean) = await(20_000, 100, condition)

/** The records of a kind that the stand-in server kept, as text. */
fun StandInServer.texts(kind: String): List<String> = records(kind).map { it.toString() }
