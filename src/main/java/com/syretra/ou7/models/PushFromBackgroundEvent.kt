package com.syretra.ou7.models

/**
 * EventBus event: a push tapped while the app ran in the background, with its type and id.
 */
class PushFromBackgroundEvent(var type: String?, var id: Int?)
