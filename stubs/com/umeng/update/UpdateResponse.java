// Stand-in for the Umeng update SDK, which can't be had here: there is never an update to describe.
package com.umeng.update;

public class UpdateResponse {
}
