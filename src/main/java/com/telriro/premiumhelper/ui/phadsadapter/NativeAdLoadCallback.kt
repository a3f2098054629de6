/*
 * Declares a NativeAdListener with no overrides, used as the native-load callback.
 */
package com.telriro.premiumhelper.ui.phadsadapter

import nativeads.NativeAdListener

class NativeAdLoadCallback : NativeAdListener
