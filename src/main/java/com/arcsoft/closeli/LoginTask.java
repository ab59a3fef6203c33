package com.arcsoft.closeli;

import com.arcsoft.closeli.cloud.CloudManager;
import com.arcsoft.closeli.cloud.LoginCloudResult;
import com.arcsoft.closeli.model.LoginResult;
import com.arcsoft.closeli.p2p.LoginP2pResult;
import com.arcsoft.closeli.p2p.P2pManager;

/**
 * Logs in to the cloud, then to p2p with the unified id from the cloud result, blocking the caller
 * until both attempts on the worker thread end.
 */
class LoginTask {
	private final String account;
	private final String password;
	private final boolean logoutOnFailure;
	private final int loginMode;
	private LoginCloudResult cloudResult;
	private LoginP2pResult p2pResult;
	private boolean finished = false;

	public LoginTask(String account, String password, boolean logoutOnFailure) {
		this(account, password, logoutOnFailure, -1);
	}

	public LoginTask(String account, String password, boolean logoutOnFailure, int loginMode) {
		this.account = account;
		this.password = password;
		this.logoutOnFailure = logoutOnFailure;
		this.loginMode = loginMode;
	}

	public LoginResult login() {
		// login to cloud and p2p
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// login cloud
				cloudResult = CloudManager.getInstance().loginCloud(account, null, password, loginMode);
				// p2p login is tried only after a cloud code of 0, so p2pResult stays unset when
				// the cloud step fails.
				if (cloudResult.getCode() == 0) {
					// save account info
					CloudManager.getInstance().getAccountInfo().parse(cloudResult);
					// login p2p
					p2pResult = P2pManager.getInstance().loginP2p(null, cloudResult.getUnifiedId(), null, password);
				}
				synchronized (LoginTask.this) {
					finished = true;
					LoginTask.this.notifyAll();
				}
			}
		}, "LoginCloudThread");
		thread.start();

		// wait for cloud and p2p login successfully or failed; the worker may finish first
		// An interrupt does not end the wait before the results are set; it is kept for the caller.
		boolean interrupted = false;
		synchronized (LoginTask.this) {
			while (!finished) {
				try {
					LoginTask.this.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
					interrupted = true;
				}
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		// cloud and p2p are all logged in successfully
		if (cloudResult.getCode() == 0 && p2pResult.getCode() == 0) {
			return p2pResult.toLoginResult();
		}
		// With logoutOnFailure, any failure logs out of both services. Without it, a cloud success
		// is returned even when p2p failed, and p2p login goes on in the background.
		if (logoutOnFailure) {
			CloudManager.getInstance().logoutCloud();
			P2pManager.getInstance().logoutP2p();

            // report the cloud error first, otherwise the p2p error
            if (cloudResult.getCode() != 0) {
                return cloudResult.toLoginResult();
            } else {
                return p2pResult.toLoginResult();
            }
		} else {
			if (cloudResult.getCode() == 0) {
				P2pManager.getInstance().loginP2pBackground(cloudResult.getUnifiedId(), null, password);
				return cloudResult.toLoginResult();
			} else {
				CloudManager.getInstance().logoutCloud();
				P2pManager.getInstance().logoutP2p();
				return cloudResult.toLoginResult();
			}
		}
	}

}
