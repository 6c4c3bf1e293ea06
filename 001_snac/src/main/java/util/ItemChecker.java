package util;

public interface ItemChecker {
	/**
         * Method that, given a String representing a value, "knows" whether
         * a particular value is valid.
         * 
         * @param s A String representation of the value in question
         * @param verbose boolean that specifies whether to report invalid
         * entries to the user
         * @return whether value is valid or not
         */
        public boolean validItem(String s, boolean verbose);
}
