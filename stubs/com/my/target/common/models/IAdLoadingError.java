// Stand-in for myTarget's load error (no reachable registry serves the SDK).
package com.my.target.common.models;

public interface IAdLoadingError {
    String getMessage();
}
