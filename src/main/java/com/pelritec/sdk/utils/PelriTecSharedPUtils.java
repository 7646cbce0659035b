package com.pelritec.sdk.utils;

/**
 * 本地存储（token等），与PelriTecGoogleSharedUtils相同
 */
public class PelriTecSharedPUtils extends PelriTecGoogleSharedUtils {
}
