/*
 * Gives platform plugins empty defaults for login, exit, account switching, sharing, user center
 * and game reports, so a subclass overrides only what its platform supports.
 */
package org.cocos2dx.plugins;

/**
 * 接入平台的基类，仅在定义平台功能接口的基类，不要在此全部进入
 */
public abstract class IPlatBase extends IPayBase {

    /// 平台登录专用
    public void loginUseSdk(CompleteCallback cbLogin, CompleteCallback cbLogout) {
    }

    /// 平台退出专用
    public void showExitView(CompleteCallback exitcallBack) {
       
    }
    
    /// 切换账号
    public void changeAccount() {
       
    }
    
    /// 返回登录界面
    public void returnToLogin() {
       
    }
    
    
    
    /// 提交分享信息
    public void sharedMessage(int type, String billno, String shareUrl, CompleteCallback callBack) {

    }
    
    /// 平台中心专用
    public void showUserCenter() {
    }

    public void submitGameInfo(String SmessageContent, String TmessageContent){

    }
    public void submitGameProblem(String MessageBody){

    }
    /**
     * Returns null unless a subclass overrides it.
     */
    public String getPlatformId(){
        return null;
    }
}
