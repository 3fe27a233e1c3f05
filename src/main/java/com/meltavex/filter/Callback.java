package com.meltavex.filter;

/**
 * What a sticker renderer hands its owner; it declares no calls yet.
 */
interface Callback {
}
