package com.syretra.ou7.models

/**
 * EventBus event carrying the account-deletion code received over the socket.
 */
class DeleteUserEvent(var code: Int)
