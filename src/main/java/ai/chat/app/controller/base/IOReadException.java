/*
 * IOException for a file that cannot be read, with the file's absolute path in the message.
 */
package ai.chat.app.controller.base;

import java.io.File;
import java.io.IOException;

public final class IOReadException extends IOException {

    public IOReadException(File file) {
        super("NO ACCESS READ," + file.getAbsolutePath());
    }
}
