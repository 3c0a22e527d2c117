/*
 * Reports a clicked push by its integer id. It sends no user token and overrides no checks.
 */
package com.dranoto.sdk.network.vo;

import com.dranoto.sdk.network.PSRequest;
import com.dranoto.sdk.network.annotations.Param;

public class PushClicked extends PSRequest<PushClicked> {

    @Param
    private int id;

    public PushClicked(int id) {
        this.id = id;
    }

    @Override
    protected String url() {
        return PUSH_CLICKED;
    }
}
