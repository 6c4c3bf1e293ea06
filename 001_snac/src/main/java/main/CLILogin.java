/*
 * Command-line LoginAPI whose startLogin reports an error through ErrorMgr, then hands
 * LoginCore.doLogin an empty nickname and password; update prints the error code and description
 * to standard output.
 */
package main;

import uiutil.ErrorMgr;

/**
 * A simple command line interface for session goodies.
 */
class CLILogin
	implements LoginAPI
{
	LoginCore core;
	private String nickname;
	private String password;

	CLILogin(LoginCore core, String alreadyThere) {
		this.core = core;
	}

	public void startLogin() {
		ErrorMgr.error("CLI", "Sorry, the command line interface is not finished");
		nickname = "";
		password = "";
		core.doLogin(nickname, password);
	}

	public void setNameAndPassword(String name, String password) {
		this.nickname = name;
		this.password = password;
	}

	public void shutdown() { }

	public void update(int error, String desc) {
		System.out.println("Login Update: "+error+" "+desc);
	}

}
