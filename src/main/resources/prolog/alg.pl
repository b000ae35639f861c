% alg.pl: relational algebra (ALG) for rdbi.pl.
%
%   query     ::= term { binop term }            left to right, one precedence
%   binop     ::= union | intersect | difference | product | njoin
%   term      ::= relation | ( query ) | select condition ( query )
%               | project attr {, attr} ( query )
%   condition ::= conj { or conj }     conj ::= factor { and factor }
%   factor    ::= not factor | ( condition ) | operand cmp operand
%   operand   ::= attr | constant
%
% alg_query(+Tokens, -Attrs, -Tuples) first parses the tokens into a tree (failing means a syntax
% error) and then evaluates it, so a syntax error anywhere in the statement wins over the other
% errors, which the evaluation throws with rdbi_error.
%
% A relation is a list of Attr/Type and a list of value lists. Intermediate results may hold
% duplicate tuples; rdbi.pl removes them from the final result.

alg_query(Tokens, Attrs, Tuples) :-
    phrase(alg_expr(Query), Tokens), !,
    alg_eval(Query, Attrs, Tuples).

% ---- parsing ----

alg_expr(Q) --> alg_term(T), alg_expr_rest(T, Q).

alg_expr_rest(L, Q) --> [Op], { alg_binop(Op) }, alg_term(R), alg_expr_rest(bin(Op, L, R), Q).
alg_expr_rest(Q, Q) --> [].

alg_binop(union).
alg_binop(intersect).
alg_binop(difference).
alg_binop(product).
alg_binop(njoin).

% select and project are tried before a relation of that name (company.rdb has a relation
% `project`): `employee product project` still reads project as a relation.
alg_term(select(C, Q)) --> [select], alg_cond(C), ['('], alg_expr(Q), [')'].
alg_term(project(As, Q)) --> [project], alg_attrs(As), ['('], alg_expr(Q), [')'].
alg_term(Q) --> ['('], alg_expr(Q), [')'].
alg_term(rel(N)) --> [N], { rdbi_name(N), \+ alg_binop(N) }.

alg_attrs([A | As]) --> [A], { rdbi_name(A) }, alg_attrs_rest(As).
alg_attrs_rest(As) --> [','], alg_attrs(As).
alg_attrs_rest([]) --> [].

alg_cond(C) --> alg_conj(A), alg_cond_rest(A, C).
alg_cond_rest(A, C) --> [or], alg_conj(B), alg_cond_rest(or(A, B), C).
alg_cond_rest(C, C) --> [].

alg_conj(C) --> alg_factor(A), alg_conj_rest(A, C).
alg_conj_rest(A, C) --> [and], alg_factor(B), alg_conj_rest(and(A, B), C).
alg_conj_rest(C, C) --> [].

alg_factor(not(C)) --> [not], alg_factor(C).
alg_factor(C) --> ['('], alg_cond(C), [')'].
alg_factor(cmp(Op, X, Y)) --> alg_operand(X), rdbi_cmp_op(Op), alg_operand(Y).

alg_operand(attr(A)) --> [A], { rdbi_name(A) }.
alg_operand(const(V, T)) --> [C], { rdbi_constant(C, V, T) }.

% ---- evaluation ----

alg_eval(rel(N), Attrs, Tuples) :-
    rdbi_relation(N, Attrs),
    rdbi_tuples(N, Tuples).
alg_eval(select(C, Q), Attrs, Tuples) :-
    alg_eval(Q, Attrs, Ts),
    alg_resolve(C, Attrs, G),
    findall(T, (member(T, Ts), alg_holds(G, T)), Tuples).
alg_eval(project(As, Q), Attrs, Tuples) :-
    alg_eval(Q, Attrs0, Ts),
    findall(I, (member(A, As), alg_attr(A, Attrs0, I, _)), Is),
    alg_pick(Is, Attrs0, Attrs),
    findall(T, (member(T0, Ts), alg_pick(Is, T0, T)), Tuples).
alg_eval(bin(Op, L, R), Attrs, Tuples) :-
    alg_eval(L, LA, LT),
    alg_eval(R, RA, RT),
    alg_apply(Op, LA, LT, RA, RT, Attrs, Tuples).

% alg_apply(+Op, +LeftAttrs, +LeftTuples, +RightAttrs, +RightTuples, -Attrs, -Tuples)
alg_apply(union, LA, LT, RA, RT, LA, T) :-
    alg_compatible(LA, RA),
    append(LT, RT, T).
alg_apply(intersect, LA, LT, RA, RT, LA, T) :-
    alg_compatible(LA, RA),
    findall(X, (member(X, LT), memberchk(X, RT)), T).
alg_apply(difference, LA, LT, RA, RT, LA, T) :-
    alg_compatible(LA, RA),
    findall(X, (member(X, LT), \+ memberchk(X, RT)), T).
alg_apply(product, LA, LT, RA, RT, A, T) :-
    (   member(N/_, LA), memberchk(N/_, RA)
    ->  rdbi_error('ambiguous attribute ~w', [N])
    ;   true
    ),
    append(LA, RA, A),
    findall(X, (member(L, LT), member(R, RT), append(L, R, X)), T).
alg_apply(njoin, LA, LT, RA, RT, A, T) :-
    % Shared: I-J for a name at position I on the left and J on the right (types must agree);
    % Ks: the positions of the right's other attributes.
    findall(I-J, (nth1(I, LA, N/TL), nth1(J, RA, N/TR), rdbi_same_type(TL, TR)), Shared),
    findall(K, (nth1(K, RA, N/_), \+ memberchk(N/_, LA)), Ks),
    alg_pick(Ks, RA, RestA),
    append(LA, RestA, A),
    findall(X, ( member(L, LT), member(R, RT),
                 \+ ( member(I-J, Shared), nth1(I, L, V), nth1(J, R, W),
                      \+ rdbi_compare('=', V, W) ),
                 alg_pick(Ks, R, RestR),
                 append(L, RestR, X) ),
            T).

% Same number of attributes with the same types, by position.
alg_compatible(LA, RA) :-
    (   maplist(alg_same_type, LA, RA) -> true
    ;   rdbi_error('not union compatible')
    ).

alg_same_type(_/T, _/T).

% alg_pick(+Positions, +List, -Elements)
alg_pick(Is, List, Xs) :- findall(X, (member(I, Is), nth1(I, List, X)), Xs).

% alg_attr(+Attr, +Attrs, -Index, -Type): like rdbi_attr_index, but a name that occurs twice
% (possible after `project a, a`) is ambiguous.
alg_attr(A, Attrs, I, T) :-
    rdbi_attr_index(A, Attrs, I, T),
    (   nth1(J, Attrs, A/_), J =\= I
    ->  rdbi_error('ambiguous attribute ~w', [A])
    ;   true
    ).

% alg_resolve(+Cond, +Attrs, -Goal): attributes become positions, and the operands of every
% comparison are checked for the same type before any tuple is looked at.
alg_resolve(cmp(Op, X, Y), Attrs, cmp(Op, X1, Y1)) :-
    alg_resolve_operand(X, Attrs, X1, TX),
    alg_resolve_operand(Y, Attrs, Y1, TY),
    rdbi_same_type(TX, TY).
alg_resolve(not(C), Attrs, not(G)) :- alg_resolve(C, Attrs, G).
alg_resolve(and(A, B), Attrs, and(GA, GB)) :- alg_resolve(A, Attrs, GA), alg_resolve(B, Attrs, GB).
alg_resolve(or(A, B), Attrs, or(GA, GB)) :- alg_resolve(A, Attrs, GA), alg_resolve(B, Attrs, GB).

alg_resolve_operand(attr(A), Attrs, at(I), T) :- alg_attr(A, Attrs, I, T).
alg_resolve_operand(const(V, T), _, val(V), T).

% alg_holds(+Goal, +Tuple)
alg_holds(cmp(Op, X, Y), T) :-
    alg_value(X, T, V),
    alg_value(Y, T, W),
    rdbi_compare(Op, V, W), !.
alg_holds(not(G), T) :- \+ alg_holds(G, T).
alg_holds(and(A, B), T) :- alg_holds(A, T), alg_holds(B, T).
alg_holds(or(A, B), T) :- ( alg_holds(A, T) -> true ; alg_holds(B, T) ).

alg_value(at(I), T, V) :- nth1(I, T, V).
alg_value(val(V), _, V).
