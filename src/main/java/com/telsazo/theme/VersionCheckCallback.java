/*
 * Runs on the owner's handler after AppVersionChecker finishes and passes the stored versionCode
 * to the registered listener, if one is set.
 */
package com.telsazo.theme;

class VersionCheckCallback implements Runnable {
	final AppVersionChecker checker;

	VersionCheckCallback(AppVersionChecker checker) {
		this.checker = checker;
	}

	@Override
	public void run() {
		if (checker.owner.resultListener != null) {
			checker.owner.resultListener.setPageIndex(checker.owner.versionCode);
		}
	}
}
