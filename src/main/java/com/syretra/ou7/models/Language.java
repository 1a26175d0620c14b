/*
 * Four language values: UZ, EN, RU, and an EMPTY constant.
 */
package com.syretra.ou7.models;

public enum Language {
    UZ,EN,RU,EMPTY
}
