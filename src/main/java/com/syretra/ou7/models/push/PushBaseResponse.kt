/*
 * Wraps one Push object in a single data field.
 */
package com.syretra.ou7.models.push

class PushBaseResponse(var data: Push)
