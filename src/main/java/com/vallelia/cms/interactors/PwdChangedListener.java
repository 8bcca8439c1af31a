/*
 * A single no-argument callback telling a listener to clear its password.
 */
package com.vallelia.cms.interactors;

public interface PwdChangedListener {
    void clearPassword();
}
