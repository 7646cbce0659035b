package com.pelritec.sdk.utils;

import com.pelritec.game.utils.SGResourceUtil;

/**
 * 按名字查找资源，与SGResourceUtil相同
 */
public class PelriTecResourceUtil extends SGResourceUtil {
}
