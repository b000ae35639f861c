% drc.pl: domain relational calculus, by position (DRC) and by attribute name (DBN).
%
%   query   ::= { Var {, Var} | formula }
%   formula ::= formula or formula | formula and formula | not formula | ( formula )
%             | relation ( args ) | term cmp term
%             | exists Var {, Var} ( formula ) | forall Var {, Var} ( formula )
%   args    ::= term {, term}                     DRC: one term per attribute, in order
%             | attr : term {, attr : term}       DBN: the named attributes, others left free
%   term    ::= Var | _ | constant
%
% A statement is parsed, resolved against the schema (relations, arities, attribute names, the
% scope and type of every variable), put into negation normal form and compiled into a Prolog
% goal over real Prolog variables; findall collects the targets' values from its solutions.
% Variables that are neither targets nor quantified are existential over the whole formula.

drc_query(Tokens, Attrs, Tuples) :- drc_run(pos, Tokens, Attrs, Tuples).
dbn_query(Tokens, Attrs, Tuples) :- drc_run(name, Tokens, Attrs, Tuples).

drc_run(Mode, Tokens, Attrs, Tuples) :-
    phrase(drc_top(Mode, Names, F0), Tokens), !,
    drc_resolve(F0, [], Top, F1),
    maplist(drc_lookup([], Top), Names, Targets),
    drc_nnf(F1, F),
    drc_comp(F, [], Goal, Bound, Unsafe),
    drc_safe(Unsafe),
    exclude(drc_bound(Bound), Targets, Unbound),
    drc_safe(Unbound),
    maplist(drc_attr, Targets, Attrs),
    maplist(drc_value, Targets, Values),
    findall(Values, Goal, Tuples0),
    sort(Tuples0, Tuples).                  % a set, shown in order

drc_attr(v(N, _, T), A/T) :- downcase_atom(N, A).

drc_safe([]).
drc_safe([v(N, _, _) | _]) :- rdbi_error('unsafe variable ~w', [N]).

% ---- parsing (failure means syntax error) ----
% Formulas: atom(Rel, pos([Term, ...])) or atom(Rel, name([Attr-Term, ...])),
% cmp(Op, Term, Term), not(F), and(F, F), or(F, F), exists(Names, F), forall(Names, F);
% terms: var(Name), anon, const(Value, Type).

drc_top(M, Names, F) --> ['{'], drc_vars(Names), ['|'], drc_or(M, F), ['}'].

drc_vars([V | Vs]) --> [V], { drc_var(V) }, ( [','] -> drc_vars(Vs) ; { Vs = [] } ).

drc_var(V) :- atom(V), atom_codes(V, [C | _]), code_type(C, upper).

drc_or(M, F) --> drc_and(M, F0), drc_or_rest(M, F0, F).
drc_or_rest(M, F0, F) --> [or], !, drc_and(M, F1), drc_or_rest(M, or(F0, F1), F).
drc_or_rest(_, F, F) --> [].

drc_and(M, F) --> drc_unary(M, F0), drc_and_rest(M, F0, F).
drc_and_rest(M, F0, F) --> [and], !, drc_unary(M, F1), drc_and_rest(M, and(F0, F1), F).
drc_and_rest(_, F, F) --> [].

drc_unary(M, not(F)) --> [not], !, drc_unary(M, F).
drc_unary(M, F) --> ['('], !, drc_or(M, F), [')'].
drc_unary(M, exists(Vs, F)) --> [exists], !, drc_vars(Vs), ['('], drc_or(M, F), [')'].
drc_unary(M, forall(Vs, F)) --> [forall], !, drc_vars(Vs), ['('], drc_or(M, F), [')'].
drc_unary(M, atom(R, Args)) --> [R], { rdbi_name(R) }, !, ['('], drc_args(M, Args), [')'].
drc_unary(_, cmp(Op, T1, T2)) --> drc_term(T1), rdbi_cmp_op(Op), drc_term(T2).

drc_args(pos, pos(Ts)) --> drc_terms(Ts).
drc_args(name, name(Ps)) --> drc_named(Ps).

drc_terms([T | Ts]) --> drc_term(T), ( [','] -> drc_terms(Ts) ; { Ts = [] } ).

drc_named([A-T | Ps]) -->
    [A], { rdbi_name(A) }, [':'], drc_term(T), ( [','] -> drc_named(Ps) ; { Ps = [] } ).

drc_term(anon) --> ['_'], !.
drc_term(var(V)) --> [V], { drc_var(V) }, !.
drc_term(const(C, T)) --> [X], { rdbi_constant(X, C, T) }.

% ---- resolving names and types ----
% A variable becomes a record v(Name, PrologVar, Type), shared by all its occurrences in one
% scope; anonymous variables in atoms stay anon. Env holds the quantified variables in scope,
% innermost first; every other variable is free and has its record in Top, an open list that
% memberchk extends with a new record the first time a name is met. Types are unified, so a
% variable used with two types, or compared with a value of another type, is a type mismatch.

drc_resolve(atom(R, Args), Env, Top, atom(R, N, Pairs)) :-
    rdbi_relation(R, Attrs),
    length(Attrs, N),
    drc_positions(Args, Attrs, Pairs0),
    maplist(drc_resolve_arg(Attrs, Env, Top), Pairs0, Pairs).
drc_resolve(cmp(Op, X0, Y0), Env, Top, cmp(Op, X, Y)) :-
    drc_resolve_term(X0, Env, Top, X),
    drc_resolve_term(Y0, Env, Top, Y),
    drc_type(X, TX), drc_type(Y, TY), rdbi_same_type(TX, TY).
drc_resolve(not(F0), Env, Top, not(F)) :- drc_resolve(F0, Env, Top, F).
drc_resolve(and(X0, Y0), Env, Top, and(X, Y)) :-
    drc_resolve(X0, Env, Top, X), drc_resolve(Y0, Env, Top, Y).
drc_resolve(or(X0, Y0), Env, Top, or(X, Y)) :-
    drc_resolve(X0, Env, Top, X), drc_resolve(Y0, Env, Top, Y).
drc_resolve(exists(Ns, F0), Env, Top, exists(Rs, F)) :- drc_scope(Ns, Env, Top, Rs, F0, F).
drc_resolve(forall(Ns, F0), Env, Top, forall(Rs, F)) :- drc_scope(Ns, Env, Top, Rs, F0, F).

drc_scope(Ns, Env, Top, Rs, F0, F) :-
    maplist(drc_new, Ns, Rs),
    pairs_keys_values(Ps, Ns, Rs),
    append(Ps, Env, Env1),
    drc_resolve(F0, Env1, Top, F).

drc_new(N, v(N, _, _)).

drc_lookup(Env, Top, N, R) :-
    ( memberchk(N-R0, Env) -> R = R0 ; R = v(N, _, _), memberchk(N-R, Top) ).

% drc_positions(+Args, +Attrs, -Pairs): Pairs = [Index-Term, ...] (1-based attribute index).
drc_positions(pos(Ts), Attrs, Pairs) :-
    length(Ts, N),
    ( length(Attrs, N) -> true ; rdbi_error('wrong number of arguments') ),
    numlist(1, N, Is),
    pairs_keys_values(Pairs, Is, Ts).
drc_positions(name(Ps), Attrs, Pairs) :- maplist(drc_attr_pos(Attrs), Ps, Pairs).

drc_attr_pos(Attrs, A-T, I-T) :- rdbi_attr_index(A, Attrs, I, _).

drc_resolve_arg(_, _, _, I-anon, I-anon) :- !.
drc_resolve_arg(Attrs, Env, Top, I-T0, I-T) :-
    drc_resolve_term(T0, Env, Top, T),
    nth1(I, Attrs, _/AT), drc_type(T, TT), rdbi_same_type(TT, AT).

% An anonymous variable in a comparison is a variable nothing binds: unsafe variable _.
drc_resolve_term(anon, _, _, v('_', _, _)).
drc_resolve_term(var(N), Env, Top, R) :- drc_lookup(Env, Top, N, R).
drc_resolve_term(const(C, T), _, _, c(C, T)).

drc_type(v(_, _, T), T).
drc_type(c(_, T), T).

drc_value(v(_, V, _), V).
drc_value(c(C, _), C).

drc_is_var(v(_, _, _)).

% ---- negation normal form ----
% not is pushed inward through and, or, not and forall, stopping at atoms, comparisons and
% exists; forall Vs (F) becomes not exists Vs (not F).

drc_nnf(not(F), N) :- !, drc_neg(F, N).
drc_nnf(and(X, Y), and(NX, NY)) :- !, drc_nnf(X, NX), drc_nnf(Y, NY).
drc_nnf(or(X, Y), or(NX, NY)) :- !, drc_nnf(X, NX), drc_nnf(Y, NY).
drc_nnf(exists(Rs, F), exists(Rs, N)) :- !, drc_nnf(F, N).
drc_nnf(forall(Rs, F), not(exists(Rs, N))) :- !, drc_neg(F, N).
drc_nnf(F, F).

% drc_neg(+F, -N): N is the normal form of not F.
drc_neg(not(F), N) :- !, drc_nnf(F, N).
drc_neg(and(X, Y), or(NX, NY)) :- !, drc_neg(X, NX), drc_neg(Y, NY).
drc_neg(or(X, Y), and(NX, NY)) :- !, drc_neg(X, NX), drc_neg(Y, NY).
drc_neg(forall(Rs, F), exists(Rs, N)) :- !, drc_neg(F, N).
drc_neg(F, not(N)) :- drc_nnf(F, N).

% ---- compiling to a goal ----
% drc_comp(+F, +B0, -Goal, -B, -Unsafe): Goal runs F once the variables of list B0 are bound
% and leaves those of B bound; Unsafe lists the variables F needs that nothing binds there
% ([] if F can run). Only positive atoms bind; a comparison or a not needs all its variables
% bound; an or binds what both sides bind; an exists must bind its own variables.

drc_comp(atom(R, N, Pairs), B0, (rdbi_tup(R, Vs), G), B, []) :-
    length(Vs, N),
    drc_match(Pairs, Vs, G),
    drc_free(atom(R, N, Pairs), Rs),
    append(Rs, B0, B).
drc_comp(cmp(Op, X, Y), B0, rdbi_compare(Op, VX, VY), B0, U) :-
    drc_value(X, VX), drc_value(Y, VY),
    drc_free(cmp(Op, X, Y), Rs),
    exclude(drc_bound(B0), Rs, U).
drc_comp(not(F), B0, \+ G, B0, U) :-
    drc_free(F, Rs),
    exclude(drc_bound(B0), Rs, U0),
    ( U0 == [] -> drc_comp(F, B0, G, _, U) ; U = U0 ).
drc_comp(exists(Rs, F), B0, G, B, U) :-
    drc_comp(F, B0, G, B, U0),
    ( U0 == [] -> exclude(drc_bound(B), Rs, U) ; U = U0 ).
drc_comp(or(X, Y), B0, (GX ; GY), B, U) :-
    drc_comp(X, B0, GX, BX, UX),
    drc_comp(Y, B0, GY, BY, UY),
    append(UX, UY, U),
    include(drc_bound(BY), BX, B).
drc_comp(and(X, Y), B0, G, B, U) :-
    drc_conjuncts(and(X, Y), Cs),
    drc_schedule(Cs, B0, G, B, U).

% drc_match(+Pairs, +Tuple, -Goal): Goal matches a looked-up tuple against the atom's terms.
drc_match([], _, true).
drc_match([I-T | Ps], Vs, (G1, G)) :-
    nth1(I, Vs, P),
    drc_match1(T, P, G1),
    drc_match(Ps, Vs, G).

drc_match1(anon, _, true).
drc_match1(v(_, V, _), P, P = V).
drc_match1(c(C, _), P, rdbi_compare('=', P, C)).

drc_conjuncts(and(X, Y), Cs) :- !,
    drc_conjuncts(X, CX), drc_conjuncts(Y, CY), append(CX, CY, Cs).
drc_conjuncts(F, [F]).

% A conjunction runs its positive atoms first, then repeatedly the first other conjunct that
% can run with the variables bound so far; if none can, the first one's unsafe variables.
drc_schedule([], B, true, B, []) :- !.
drc_schedule(Cs, B0, (G1, G), B, U) :-
    (   select(C, Cs, Rest), C = atom(_, _, _) -> true
    ;   select(C, Cs, Rest), drc_comp(C, B0, _, _, U1), U1 == [] -> true
    ),
    !,
    drc_comp(C, B0, G1, B1, _),
    drc_schedule(Rest, B1, G, B, U).
drc_schedule([C | _], B0, true, B0, U) :- drc_comp(C, B0, _, _, U).

% drc_free(+F, -Rs): the records of F's variables that F does not quantify itself.
drc_free(atom(_, _, Pairs), Rs) :- pairs_values(Pairs, Ts), include(drc_is_var, Ts, Rs).
drc_free(cmp(_, X, Y), Rs) :- include(drc_is_var, [X, Y], Rs).
drc_free(not(F), Rs) :- drc_free(F, Rs).
drc_free(and(X, Y), Rs) :- drc_free(X, RX), drc_free(Y, RY), append(RX, RY, Rs).
drc_free(or(X, Y), Rs) :- drc_free(X, RX), drc_free(Y, RY), append(RX, RY, Rs).
drc_free(exists(Ls, F), Rs) :- drc_free(F, Rs0), exclude(drc_bound(Ls), Rs0, Rs).

% drc_bound(+Rs, +R): record R is one of Rs (the same variable, not just a unifiable one).
drc_bound(Rs, v(_, V, _)) :- member(v(_, W, _), Rs), W == V, !.
