/*
 * Enumerates the fixed language choices UZ, EN, RU and EMPTY.
 */
package com.syretra.domain.models;

public enum Language {
    UZ, EN, RU, EMPTY
}
