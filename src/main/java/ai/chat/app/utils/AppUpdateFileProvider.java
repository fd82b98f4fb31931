package ai.chat.app.utils;

import androidx.core.content.FileProvider;

/**
 * FileProvider 实现类
 */
public class AppUpdateFileProvider extends FileProvider {
}
