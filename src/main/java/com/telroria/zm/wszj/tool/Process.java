/*
 * Contract for turning a response stream into a value delivered to a Result.
 */
package com.telroria.zm.wszj.tool;

import java.io.InputStream;

public interface Process {
	public void process(InputStream mInputStream, Result mResult) throws Exception;

}
