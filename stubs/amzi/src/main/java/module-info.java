// Stand-in for the Java API of a commercial Prolog logic server, handing on to SWI-Prolog (JPL).
module amzi {
	requires jpl;
	exports amzi.ls;
}
