/*
 * An empty class with no members, so any meaning comes from its type.
 */
package com.syretra.ou7.models

class UserLogOutEvent
