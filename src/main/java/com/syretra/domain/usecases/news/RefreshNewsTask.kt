/*
 * Declares the class with no constructor parameters, properties or methods.
 */
package com.syretra.domain.usecases.news

class RefreshNewsTask
