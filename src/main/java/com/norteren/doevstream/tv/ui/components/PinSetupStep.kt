/*
 * Stages of the PIN setup flow, from the first choice through set or removal confirmation.
 */
package com.norteren.doevstream.tv.ui.components

enum class PinSetupStep { CHOICE, SET_ENTER, SET_CONFIRM, REMOVE_CONFIRM }
