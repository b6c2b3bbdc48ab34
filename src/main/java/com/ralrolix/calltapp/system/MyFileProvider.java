/*
 * Plain FileProvider subclass that adds no behavior of its own.
 */
package com.ralrolix.calltapp.system;

import android.support.v4.content.FileProvider;

public class MyFileProvider extends FileProvider {

}
