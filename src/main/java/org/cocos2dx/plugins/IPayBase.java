/*
 * Declares the abstract payment entry for plugins; paying with an order is off by default.
 */
package org.cocos2dx.plugins;

/**
 * 实现支付逻案基类
 */
public abstract class IPayBase extends IPluginBase {

    public abstract void showPayView(int type, String billno, String title, String desc, int price, String spext, CompleteCallback cbEnd);
    public boolean isNeedPayWithOrder() {
        return false;
    }
}
