/*
 * Process-wide singleton uncaught-exception handler. register installs it, and each uncaught
 * throwable is printed and then handed to a new CrashDialogThread, which asks the user to quit.
 */
package com.qualatec.bpmbase;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();

    static int crashCount = 0;

    /** 保证只有一个CrashHandler实例 */
    private CrashHandler() {

    }

    /** 获取CrashHandler实例 单例模式 */
    public static CrashHandler getInstance() {
        return instance;
    }

    public void register() {
        Thread.setDefaultUncaughtExceptionHandler(this);//设置该CrashHandler为程序的默认处理器
    }

    /**
     * 这个是最关键的函数，当程序中有未被捕获的异常，系统将会自动调用#uncaughtException方法
     * thread为出现未捕获异常的线程，ex为未捕获的异常，有了这个ex，我们就可以得到异常信息。
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();//打印出当前调用栈信息
        // crashCount counts crashes since the exit button last reset it. The first two each start
        // a dialog thread, while a third or later crash only prints its trace and returns.
        crashCount++;
        if (crashCount > 2) {
            return;
        }
        CrashDialogThread crashDialogThread = new CrashDialogThread(this);
        crashDialogThread.start();
    }

}
