package com.pelritec.game;

import com.pelritec.game.interf.SGChargerInf;

/**
 * 渠道支付的基类
 */
public abstract class SGChargerCommon implements SGChargerInf {
}
