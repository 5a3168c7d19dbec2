/*
 * Gson target for a list of evaluations, each holding a numeric score and a text description.
 */
package com.project.electrician.bean;

import java.util.List;

public class EvaluateBean {
    private List<ResultInfo> result;

    public List<ResultInfo> getResult() { return result; }

    public static class ResultInfo {
        private int score;
        private String description;

        public int getScore() { return score; }
        public String getDescription() { return description; }
    }
}
