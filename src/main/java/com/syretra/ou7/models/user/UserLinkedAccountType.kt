package com.syretra.ou7.models.user

/**
 * Provider types of linked accounts (provider_type): Google 2, Apple 3.
 */
enum class UserLinkedAccountType(val type: Int) {
    GOOGLE(2), APPLE(3)
}
