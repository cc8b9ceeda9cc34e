/*
 * A plain enum of two constants, with no fields or behavior.
 */
package com.unity3d.gametune;

/**
 * How the service answers a question again: the same answer until it is used, or a new one each time.
 */
public enum AnswerType {
    NEW_UNTIL_USED,
    ALWAYS_NEW
}
