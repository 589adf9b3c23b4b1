/* Stand-in for Umeng's UpdateResponse (what an update check found; here never an update). */
package com.umeng.update;

public class UpdateResponse {
    public boolean hasUpdate;
}
