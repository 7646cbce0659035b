package com.pelritec.sdk.utils;

/**
 * 本地存储（token等），与PelriTecGoolgeSharedUtils相同
 */
public class PelriTecSharedPUtils extends PelriTecGoolgeSharedUtils {
}
