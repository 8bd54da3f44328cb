/*
 * Names shared with the A/B testing service: project and experiment names, the ExperienceChosen
 * variable key, and the onboarding variants that variable can take.
 */
package com.sydato.android.controller.abtesting;

public class ABTestConstants {
    public static final String PROJECT_GUIDEBOOK_ONBOARDING = "Guidebook_Onboarding";
    public static final String EXPERIMENT_ONBOARDING_EXPERIMENT_1 = "onboarding_experiment_1";
    public static final String EXPERIMENT_ONBOARDING_EXPERIMENT_2 = "onboarding_experiment_2";
    public static final String PROJECT_GUIDEBOOK_ONBOARDING_TEST_2 = "Guidebook Onboarding Test 2";
    public static final String VARIABLE_EXPERIENCE_CHOSEN = "ExperienceChosen";
    public static final String VARIABLE_VALUE_ONBOARDING_WITHOUT_EXIT = "OnboardingWithOutExit";
    public static final String VARIABLE_VALUE_ONBOARDING_WITH_EXPLORE = "OnboardingWithExplore";
    public static final String VARIABLE_VALUE_ONBOARDING_WITH_EXIT = "OnboardingWithExit";
    public static final String VARIABLE_VALUE_ONBOARDING_WITH_SKIP = "OnboardingWithSkip";
    public static final String VARIABLE_VALUE_NO_ONBOARDING = "NoOnboarding";

    /**
     * The fallback variant, the same string as VARIABLE_VALUE_ONBOARDING_WITH_EXPLORE.
     */
    public static final String VARIABLE_VALUE_ONBOARDING_EXPERIMENT_DEFAULT = VARIABLE_VALUE_ONBOARDING_WITH_EXPLORE;
}
