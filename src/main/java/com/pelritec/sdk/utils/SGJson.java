package com.pelritec.sdk.utils;

/**
 * SG框架使用的JSON工具，与PelriTecJson相同
 */
public class SGJson extends PelriTecJson {
}
