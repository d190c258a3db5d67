// Stand-in for the media selector library (not served): receives the picked file paths.
package com.devil.library.media.listener;

import java.util.List;

public interface OnSelectMediaListener {
    void onSelectMedia(List<String> resultList);
}
