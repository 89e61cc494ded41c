/*
 * Gson target for queue messages. output.data holds untyped JSON that readers index into by
 * position.
 */
package com.allevio.mousi.model;

import java.util.List;

public class LLavaResponse {

    public Output output;

    public class Output {
        public List<Object> data;
        public double duration;
        public boolean is_generating;
        public double average_duration;
    }

    public String msg;
    public boolean success;
}
