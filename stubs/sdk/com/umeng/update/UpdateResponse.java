// Stand-in for Umeng Update's description of an available update (there never is one here).
package com.umeng.update;

public class UpdateResponse {
}
