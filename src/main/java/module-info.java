/**
 * Needs desktop and SQL modules, exports the package, opens icons for resources.
 */
module asu.winrdbi {
	requires java.desktop;
	requires java.sql;
	requires amzi;
	requires java.base;
	exports asu.winrdbi;
	opens icons;
}
