package com.syretra.ou7.models.google

/**
 * The day and the kcal value stored for it (PrefManager.saveLocalKcall).
 */
class LocalKcall(var day: Int, var value: Int)
