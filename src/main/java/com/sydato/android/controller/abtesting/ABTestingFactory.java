/*
 * A process-wide holder for the active ABTester. It is created lazily with double-checked locking
 * on a volatile field, so only one holder exists. The tester is whatever setTester last stored,
 * and getABTester returns null until then.
 */
package com.sydato.android.controller.abtesting;

public class ABTestingFactory {
    private static volatile ABTestingFactory instance = null;
    private ABTester abTester;

    private ABTestingFactory() {
    }

    public static ABTestingFactory getInstance() {
        if (instance == null) {
            synchronized (ABTestingFactory.class) {
                if (instance == null) {
                    instance = new ABTestingFactory();
                }
            }
        }
        return instance;
    }

    public void setTester(ABTester abTester) {
        this.abTester = abTester;
    }

    public ABTester getABTester() {
        return abTester;
    }


}
