/*
 * Immutable holder for one resume-position row; the constructor fixes all five values without
 * checking any of them.
 */
package com.talbeza.android.sh_bleach.common;

/**
 * RESUME_PAGE の 1 行 (PAGE, EX1, EX2, EX3, PAGEREF). 各値の意味はビューアごとに異なる.
 */
public class MGDatabaseManager$ResumePageData {
    public final int page;
    public final int ex1;
    public final int ex2;
    public final int ex3;
    public final String pageRef;

    public MGDatabaseManager$ResumePageData(int page, int ex1, int ex2, int ex3, String pageRef) {
        this.page = page;
        this.ex1 = ex1;
        this.ex2 = ex2;
        this.ex3 = ex3;
        this.pageRef = pageRef;
    }
}
