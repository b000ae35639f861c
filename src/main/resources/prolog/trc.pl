% trc.pl: tuple relational calculus, run by rdbi.pl as trc_query(+Tokens, -Attrs, -Tuples).
%
%   query    ::= { target {, target} | formula }
%   target   ::= Var | Var . attr
%   formula  ::= formula or formula | formula and formula | not formula | ( formula )
%              | relation ( Var ) | term cmp term
%              | exists Var ( formula ) | forall Var ( formula )
%   term     ::= Var . attr | constant
%
% Three steps:
%  1. parse the tokens into a formula that names its variables (range(Rel, 'E'), attr('E', a), ...);
%  2. resolve it: every tuple variable becomes an entry v(Name, Attrs, T), Attrs the schema of its
%     range relation and T the Prolog variable bound to the tuple (a value list); a quantifier makes
%     a new entry, so an inner E hides an outer one. Attributes become positions, and comparisons
%     are type checked here;
%  3. translate it into a Prolog goal, ordering each conjunction so that its range atoms come first
%     and comparisons and negations run only once their variables are bound; forall V (F) becomes
%     not exists V (not F), the not pushed inward. The targets are collected with findall.

trc_query(Tokens, Attrs, Tuples) :-
    phrase(trc_parse(Targets, F), Tokens), !,
    % the top level's variables: the targets' and the formula's free ones
    findall(N, (member(T, Targets), arg(1, T, N)), Ns1),
    trc_free(F, Ns2),
    append(Ns1, Ns2, Ns0), list_to_set(Ns0, Ns),
    maplist(trc_entry(F), Ns, Env),
    trc_resolve(F, Env, R),
    maplist(trc_target(Env), Targets, As, Specs),
    append(As, Attrs),
    trc_goal(R, [], G, Bound),
    % every top-level variable must be bound by a positive range atom
    forall(member(V, Env), trc_need(V, Bound)),
    findall(Row, (G, trc_row(Specs, Row)), Tuples).

% ---- 1. parsing ----

trc_parse(Targets, F) --> ['{'], trc_targets(Targets), ['|'], trc_or(F), ['}'].

trc_targets([T | Ts]) --> trc_target(T), ( [','] -> trc_targets(Ts) ; { Ts = [] } ).

trc_target(attr(V, A)) --> trc_var(V), ['.'], !, trc_attr(A).
trc_target(var(V)) --> trc_var(V).

% or binds loosest, then and, then not
trc_or(F) --> trc_and(F1), ( [or] -> trc_or(F2), { F = or(F1, F2) } ; { F = F1 } ).

trc_and(F) --> trc_not(F1), ( [and] -> trc_and(F2), { F = and(F1, F2) } ; { F = F1 } ).

trc_not(not(F)) --> [not], !, trc_not(F).
trc_not(F) --> ['('], !, trc_or(F), [')'].
trc_not(F) --> [exists], !, trc_quant(exists, F).
trc_not(F) --> [forall], !, trc_quant(forall, F).
trc_not(range(Rel, V)) --> [Rel], { rdbi_name(Rel), \+ trc_keyword(Rel) }, !, ['('], trc_var(V), [')'].
trc_not(cmp(Op, T1, T2)) --> trc_term(T1), rdbi_cmp_op(Op), trc_term(T2).

% exists V, W (F) is read as exists V (exists W (F))
trc_quant(Q, F) --> trc_var(V), ( [','] -> trc_quant(Q, F0) ; ['('], trc_or(F0), [')'] ),
    { F =.. [Q, V, F0] }.

trc_term(attr(V, A)) --> trc_var(V), !, ['.'], trc_attr(A).
trc_term(const(C, Type)) --> [X], { rdbi_constant(X, C, Type) }.

% a tuple variable begins with an upper-case letter (so not `_`)
trc_var(V) --> [V], { atom(V), atom_codes(V, [C | _]), code_type(C, upper) }.

trc_attr(A) --> [A], { rdbi_name(A) }.

trc_keyword(K) :- memberchk(K, [and, or, not, exists, forall]).

% trc_free(+F, -Names): the names of F's free variables.
trc_free(F, Ns) :- findall(N, trc_free_var(F, N), Ns0), list_to_set(Ns0, Ns).

trc_free_var(range(_, N), N).
trc_free_var(cmp(_, attr(N, _), _), N).
trc_free_var(cmp(_, _, attr(N, _)), N).
trc_free_var(not(F), N) :- trc_free_var(F, N).
trc_free_var(and(F, G), N) :- ( trc_free_var(F, N) ; trc_free_var(G, N) ).
trc_free_var(or(F, G), N) :- ( trc_free_var(F, N) ; trc_free_var(G, N) ).
trc_free_var(exists(V, F), N) :- trc_free_var(F, N), N \== V.
trc_free_var(forall(V, F), N) :- trc_free_var(F, N), N \== V.

% ---- 2. resolving ----

% trc_entry(+F, +Name, -Entry): the variable Name free in F, with the schema of its range atoms.
% The first range atom gives the schema; any other must have the same types.
trc_entry(F, N, v(N, Attrs, _)) :-
    findall(Rel, trc_range(F, N, Rel), Rels),
    ( Rels = [Rel | Others] -> true ; rdbi_error('unsafe variable ~w', [N]) ),
    rdbi_relation(Rel, Attrs),
    forall(member(O, Others), ( rdbi_relation(O, As), trc_compatible(Attrs, As) )).

trc_compatible(As1, As2) :-
    findall(T, member(_/T, As1), Ts1),
    findall(T, member(_/T, As2), Ts2),
    ( Ts1 == Ts2 -> true ; rdbi_error('not union compatible') ).

% trc_range(+F, +Name, -Rel): a range atom Rel(Name) of F, outside quantifiers that hide Name.
trc_range(range(Rel, N), N, Rel).
trc_range(not(F), N, Rel) :- trc_range(F, N, Rel).
trc_range(and(F, G), N, Rel) :- ( trc_range(F, N, Rel) ; trc_range(G, N, Rel) ).
trc_range(or(F, G), N, Rel) :- ( trc_range(F, N, Rel) ; trc_range(G, N, Rel) ).
trc_range(exists(V, F), N, Rel) :- V \== N, trc_range(F, N, Rel).
trc_range(forall(V, F), N, Rel) :- V \== N, trc_range(F, N, Rel).

% trc_resolve(+F, +Env, -R): Env lists the entries in scope, innermost first.
trc_resolve(range(Rel, N), Env, range(Rel, V)) :-
    rdbi_relation(Rel, _),
    trc_lookup(N, Env, V).
trc_resolve(cmp(Op, T1, T2), Env, cmp(Op, R1, R2)) :-
    trc_resolve_term(T1, Env, R1, Type1),
    trc_resolve_term(T2, Env, R2, Type2),
    rdbi_same_type(Type1, Type2).
trc_resolve(not(F), Env, not(R)) :- trc_resolve(F, Env, R).
trc_resolve(and(F, G), Env, and(R, S)) :- trc_resolve(F, Env, R), trc_resolve(G, Env, S).
trc_resolve(or(F, G), Env, or(R, S)) :- trc_resolve(F, Env, R), trc_resolve(G, Env, S).
trc_resolve(exists(N, F), Env, exists(V, R)) :- trc_entry(F, N, V), trc_resolve(F, [V | Env], R).
trc_resolve(forall(N, F), Env, forall(V, R)) :- trc_entry(F, N, V), trc_resolve(F, [V | Env], R).

trc_resolve_term(const(C, Type), _, const(C), Type).
trc_resolve_term(attr(N, A), Env, val(V, I), Type) :-
    trc_lookup(N, Env, V), V = v(_, Attrs, _),
    rdbi_attr_index(A, Attrs, I, Type).

trc_lookup(N, Env, V) :- V = v(N, _, _), memberchk(V, Env).

% trc_target(+Env, +Target, -Attrs, -Spec): the target's attributes, and what gives its values.
trc_target(Env, var(N), Attrs, tuple(V)) :- trc_lookup(N, Env, V), V = v(_, Attrs, _).
trc_target(Env, attr(N, A), [A/Type], val(V, I)) :-
    trc_lookup(N, Env, V), V = v(_, Attrs, _),
    rdbi_attr_index(A, Attrs, I, Type).

% run time: the result row of the targets' specs, once their tuples are bound
trc_row([], []).
trc_row([tuple(v(_, _, T)) | Ss], Row) :- !, trc_row(Ss, Row0), append(T, Row0, Row).
trc_row([S | Ss], [X | Row]) :- trc_value(S, X), trc_row(Ss, Row).

% ---- 3. translating into a goal ----

% trc_goal(+F, +Bound0, -Goal, -Bound): Goal proves F once the entries in Bound0 are bound and
% binds those of Bound. An entry that cannot be bound in time raises 'unsafe variable'.
trc_goal(range(Rel, V), B0, rdbi_tup(Rel, T), B) :-
    V = v(_, _, T),
    ( trc_in(V, B0) -> B = B0 ; B = [V | B0] ).
trc_goal(cmp(Op, T1, T2), B, trc_cmp(Op, T1, T2), B) :-
    trc_all_bound(cmp(Op, T1, T2), B).
trc_goal(not(F), B, \+ G, B) :-
    trc_all_bound(F, B),
    trc_goal(F, B, G, _).
trc_goal(and(F1, F2), B0, G, B) :-
    trc_conjuncts(and(F1, F2), Cs),
    trc_conj(Cs, B0, G, B).
trc_goal(or(F1, F2), B0, (G1 ; G2), B) :-
    trc_goal(F1, B0, G1, B1),
    trc_goal(F2, B0, G2, B2),
    include(trc_member(B2), B1, B).
trc_goal(exists(V, F), B0, G, B) :-
    trc_goal(F, B0, G0, B1),
    trc_need(V, B1),
    exclude(==(V), B1, B),
    % when nothing outside is bound by it, one proof is enough
    length(B0, N0), length(B, N),
    ( N =:= N0 -> G = once(G0) ; G = G0 ).
trc_goal(forall(V, F), B0, G, B) :-
    trc_neg(F, NF),
    trc_goal(not(exists(V, NF)), B0, G, B).

% A conjunction: a range atom first, else the first conjunct that can run now, else the error
% of the first one.
trc_conj([], B, true, B).
trc_conj(Cs, B0, (G, Gs), B) :-
    (   select(range(Rel, V), Cs, Rest) -> trc_goal(range(Rel, V), B0, G, B1)
    ;   select(C, Cs, Rest), catch(trc_goal(C, B0, G, B1), rdbi_error(_), fail) -> true
    ;   Cs = [C | Rest], trc_goal(C, B0, G, B1)
    ),
    trc_conj(Rest, B1, Gs, B).

trc_conjuncts(and(F, G), Cs) :- !, trc_conjuncts(F, Cs1), trc_conjuncts(G, Cs2), append(Cs1, Cs2, Cs).
trc_conjuncts(F, [F]).

% trc_neg(+F, -NF): not F with the not pushed inward.
trc_neg(and(F, G), or(NF, NG)) :- !, trc_neg(F, NF), trc_neg(G, NG).
trc_neg(or(F, G), and(NF, NG)) :- !, trc_neg(F, NF), trc_neg(G, NG).
trc_neg(not(F), F) :- !.
trc_neg(forall(V, F), exists(V, NF)) :- !, trc_neg(F, NF).
trc_neg(F, not(F)).

% trc_all_bound(+F, +B): every free entry of F is in B (else 'unsafe variable').
trc_all_bound(range(_, V), B) :- trc_need(V, B).
trc_all_bound(cmp(_, T1, T2), B) :- forall(member(val(V, _), [T1, T2]), trc_need(V, B)).
trc_all_bound(not(F), B) :- trc_all_bound(F, B).
trc_all_bound(and(F, G), B) :- trc_all_bound(F, B), trc_all_bound(G, B).
trc_all_bound(or(F, G), B) :- trc_all_bound(F, B), trc_all_bound(G, B).
trc_all_bound(exists(V, F), B) :- trc_all_bound(F, [V | B]).
trc_all_bound(forall(V, F), B) :- trc_all_bound(F, [V | B]).

trc_in(V, B) :- member(X, B), X == V, !.

trc_member(B, V) :- trc_in(V, B).

trc_need(V, B) :- ( trc_in(V, B) -> true ; V = v(N, _, _), rdbi_error('unsafe variable ~w', [N]) ).

% run time: compare two terms of bound tuples
trc_cmp(Op, T1, T2) :- trc_value(T1, X1), trc_value(T2, X2), rdbi_compare(Op, X1, X2).

trc_value(const(C), C).
trc_value(val(v(_, _, T), I), X) :- nth1(I, T, X).
