% sql.pl: SQL for RDBI.
%
% sql_query(+Tokens, -Attrs, -Tuples) parses the statement into a term, compiles that term against
% the schema and runs it. Compiling does every name and type check, so errors do not depend on the
% data. It gives every from-table of a block a "row": a list of fresh variables, one per attribute.
% A column becomes the variable of its row, so a condition compiles to a term over those variables
% that is tested once the rows are bound to tuples. A subquery is compiled in the scope of the outer
% rows and runs while they are bound, which is all that correlation needs.
%
% Results keep duplicates, except with `select distinct` and after union, intersect and except.

sql_query(Tokens, Attrs, Tuples) :-
    phrase(sql_q(Q), Tokens), !,
    sql_compile(Q, [], Attrs, Run),
    sql_run(Run, Tuples).

% ---- parsing ----
% query:  block | set(Op, Query, Query)
% block:  block(Distinct, Items, Froms, Where, GroupColumns, Having), Items = star | [item(E, Name)]
% from:   from(Table, Alias)     column: col(Qualifier or none, Attr)     constant: const(V, Type)
% aggregate: agg(F, Distinct, col(..) or star)
% condition: true | and(C, C) | or(C, C) | not(C) | cmp(Op, X, Y) | in(X, Query) | exists(Query)

sql_q(Q) --> sql_term(L), sql_q_rest(L, Q).

% Set operators combine left to right.
sql_q_rest(L, Q) -->
    sql_kw(Op), { memberchk(Op, [union, intersect, except]) }, !,
    sql_term(R), sql_q_rest(set(Op, L, R), Q).
sql_q_rest(Q, Q) --> [].

sql_term(Q) --> ['('], !, sql_q(Q), [')'].
sql_term(B) --> sql_block(B).

sql_block(block(D, Items, Froms, Where, Group, Having)) -->
    sql_kw(select), sql_opt(distinct, D), sql_items(Items),
    sql_kw(from), sql_list(sql_from, Froms),
    ( sql_kw(where) -> sql_cond(plain, Where) ; { Where = true } ),
    (   sql_kw(group)
    ->  sql_kw(by), sql_list(sql_column, Group),
        ( sql_kw(having) -> sql_cond(agg, Having) ; { Having = true } )
    ;   { Group = [], Having = true }
    ).

% A keyword in any case.
sql_kw(K) --> [T], { atom(T), downcase_atom(T, K) }.

sql_opt(K, B) --> ( sql_kw(K) -> { B = true } ; { B = false } ).

sql_list(P, [X | Xs]) --> call(P, X), ( [','] -> sql_list(P, Xs) ; { Xs = [] } ).

sql_items(star) --> ['*'], !.
sql_items(Items) --> sql_list(sql_item, Items).

sql_item(item(E, N)) --> ( sql_agg(E) ; sql_column(E) ), sql_item_name(N).

sql_item_name(N) --> sql_kw(as), !, [N], { rdbi_name(N) }.
sql_item_name(N) --> [N], { sql_ident(N), rdbi_name(N) }, !.
sql_item_name(none) --> [].

sql_agg(agg(F, D, C)) -->
    [T], { atom(T), downcase_atom(T, F), memberchk(F, [count, sum, avg, min, max]) }, ['('],
    ( { F == count }, ['*'] -> { D = false, C = star } ; sql_opt(distinct, D), sql_column(C) ),
    [')'].

sql_column(col(Q, A)) --> [Q], { sql_ident(Q) }, ['.'], !, [A], { sql_ident(A) }.
sql_column(col(none, A)) --> [A], { sql_ident(A) }.

sql_from(from(T, A)) --> [T], { sql_ident(T) }, sql_alias(T, A).

sql_alias(_, A) --> sql_kw(as), !, [A], { sql_ident(A) }.
sql_alias(_, A) --> [A], { sql_ident(A) }, !.
sql_alias(T, T) --> [].

% A word that is not a keyword (names of relations, attributes and aliases).
sql_ident(X) :-
    atom(X), X \== '_', atom_codes(X, [C | _]), code_type(C, csymf),
    downcase_atom(X, K),
    \+ memberchk(K, [select, distinct, from, where, group, by, having, union, intersect, except,
                     and, or, not, in, exists, as]).

% Conditions: not binds tightest, then and, then or. Mode agg allows aggregates (having).
sql_cond(M, C) --> sql_and(M, A), ( sql_kw(or) -> sql_cond(M, B), { C = or(A, B) } ; { C = A } ).
sql_and(M, C) --> sql_not(M, A), ( sql_kw(and) -> sql_and(M, B), { C = and(A, B) } ; { C = A } ).
sql_not(M, not(C)) --> sql_kw(not), !, sql_not(M, C).
sql_not(M, C) --> sql_prim(M, C).

sql_prim(_, exists(Q)) --> sql_kw(exists), !, ['('], sql_q(Q), [')'].
sql_prim(M, C) --> sql_operand(M, X), !, sql_pred(M, X, C).
sql_prim(M, C) --> ['('], sql_cond(M, C), [')'].

sql_pred(_, X, not(in(X, Q))) --> sql_kw(not), !, sql_kw(in), ['('], sql_q(Q), [')'].
sql_pred(_, X, in(X, Q)) --> sql_kw(in), !, ['('], sql_q(Q), [')'].
sql_pred(M, X, cmp(Op, X, Y)) --> rdbi_cmp_op(Op), sql_operand(M, Y).

sql_operand(_, const(V, T)) --> [X], { rdbi_constant(X, V, T) }, !.
sql_operand(_, const(V, numeric)) --> ['-', N], { number(N), V is -N }, !.
sql_operand(agg, E) --> sql_agg(E), !.
sql_operand(_, C) --> sql_column(C).

% ---- compiling ----
% A scope is a list of levels, innermost first; a level lists e(Alias, Table, Attrs, Row), one per
% from-table. A run term is rows(Gens, Where, Values, Distinct) for a plain block,
% groups(Gens, Where, Rows, Keys, Aggs, Having, Values, Distinct) for an aggregating one, or
% set(Op, Run, Run). Gens pairs each row with the table's tuples.

sql_compile(set(Op, L, R), Scope, A1, set(Op, R1, R2)) :-
    sql_compile(L, Scope, A1, R1),
    sql_compile(R, Scope, A2, R2),
    ( maplist(sql_same_attr_type, A1, A2) -> true ; rdbi_error('not union compatible') ).
sql_compile(block(D, Items, Froms, Where, Group, Having), Scope, Attrs, Run) :-
    maplist(sql_table, Froms, Level, Gens),
    S = [Level | Scope],
    sql_cond_c(Where, S, plain, W),
    (   Group == [], \+ ( Items \== star, memberchk(item(agg(_, _, _), _), Items) )
    ->  sql_items_c(Items, S, plain, Attrs, Vals),
        Run = rows(Gens, W, Vals, D)
    ;   maplist(sql_row, Level, Rows),
        maplist(sql_key(S), Group, Keys),
        Ctx = grp(Aggs, Rows, Keys),
        sql_items_c(Items, S, Ctx, Attrs, Vals),
        sql_cond_c(Having, S, Ctx, H),
        sql_close(Aggs),
        Run = groups(Gens, W, Rows, Keys, Aggs, H, Vals, D)
    ).

sql_same_attr_type(_/T, _/T).

sql_table(from(T, A), e(A, T, As, Row), Row-Ts) :-
    rdbi_relation(T, As), rdbi_tuples(T, Ts),
    length(As, N), length(Row, N).

sql_row(e(_, _, _, Row), Row).

sql_key(S, col(Q, A), V) :- sql_resolve(Q, A, S, V, _).

% Items: * gives every attribute of the from-tables (not with grouping).
sql_items_c(star, [Level | _], plain, Attrs, Vals) :- !,
    maplist(sql_entry, Level, Ass, Rows),
    append(Ass, Attrs), append(Rows, Vals).
sql_items_c(star, _, _, _, _) :- !, rdbi_error('syntax error').
sql_items_c(Items, S, Ctx, Attrs, Vals) :- maplist(sql_item_c(S, Ctx), Items, Attrs, Vals).

sql_entry(e(_, _, As, Row), As, Row).

sql_item_c(S, Ctx, item(E, N0), N/T, V) :-
    sql_operand_c(E, S, Ctx, V, T),
    sql_default_name(N0, E, N).

sql_default_name(none, col(_, A), A) :- !.
sql_default_name(none, agg(count, _, star), count) :- !.
sql_default_name(none, agg(F, _, col(_, A)), N) :- !, atomic_list_concat([F, A], '_', N).
sql_default_name(N, _, N).

% sql_operand_c(+Operand, +Scope, +Ctx, -Value, -Type). Ctx is plain, or grp(Aggs, Rows, Keys)
% in an aggregating block: Aggs is an open list collecting a(F, Distinct, Var, Result).
sql_operand_c(const(V, T), _, _, V, T).
sql_operand_c(col(Q, A), S, Ctx, V, T) :-
    sql_resolve(Q, A, S, V, T),
    sql_grouped(Ctx, V).
sql_operand_c(agg(F, D, C), S, grp(Aggs, _, _), R, T) :-
    (   C == star
    ->  V = 1, T = numeric
    ;   C = col(Q, A), sql_resolve(Q, A, S, V, T0), sql_agg_type(F, T0, T)
    ),
    sql_add(a(F, D, V, R), Aggs).

sql_agg_type(count, _, numeric).
sql_agg_type(sum, T, numeric) :- rdbi_same_type(T, numeric).
sql_agg_type(avg, T, numeric) :- rdbi_same_type(T, numeric).
sql_agg_type(min, T, T).
sql_agg_type(max, T, T).

% In an aggregating block a column of the block's own tables must be a group by column.
sql_grouped(plain, _).
sql_grouped(grp(_, Rows, Keys), V) :-
    (   member(K, Keys), K == V -> true
    ;   member(Row, Rows), member(X, Row), X == V -> rdbi_error('syntax error')
    ;   true
    ).

sql_add(X, L) :- var(L), !, L = [X | _].
sql_add(X, [_ | L]) :- sql_add(X, L).

sql_close(L) :- ( var(L) -> L = [] ; L = [_ | T], sql_close(T) ).

% sql_resolve(+Qualifier, +Attr, +Scope, -Var, -Type): the innermost level that has the column.
% A qualifier names an alias, or else a table of the level.
sql_resolve(Q, A, [], _, _) :-
    ( Q == none -> rdbi_error('unknown attribute ~w', [A]) ; rdbi_error('unknown attribute ~w.~w', [Q, A]) ).
sql_resolve(none, A, [Level | Outer], V, T) :- !,
    include(sql_has_attr(A), Level, Es),
    (   Es == [] -> sql_resolve(none, A, Outer, V, T)
    ;   Es = [E] -> sql_attr(A, E, V, T)
    ;   rdbi_error('ambiguous attribute ~w', [A])
    ).
sql_resolve(Q, A, [Level | Outer], V, T) :-
    include(sql_alias_is(Q), Level, Es0),
    ( Es0 == [] -> include(sql_table_is(Q), Level, Es) ; Es = Es0 ),
    (   Es == [] -> sql_resolve(Q, A, Outer, V, T)
    ;   Es = [E] -> sql_attr(A, E, V, T)
    ;   rdbi_error('ambiguous attribute ~w.~w', [Q, A])
    ).

sql_has_attr(A, e(_, _, As, _)) :- memberchk(A/_, As).
sql_alias_is(Q, e(Q, _, _, _)).
sql_table_is(Q, e(_, Q, _, _)).

sql_attr(A, e(_, _, As, Row), V, T) :- rdbi_attr_index(A, As, I, T), nth1(I, Row, V).

sql_cond_c(true, _, _, true).
sql_cond_c(and(A, B), S, C, and(A1, B1)) :- sql_cond_c(A, S, C, A1), sql_cond_c(B, S, C, B1).
sql_cond_c(or(A, B), S, C, or(A1, B1)) :- sql_cond_c(A, S, C, A1), sql_cond_c(B, S, C, B1).
sql_cond_c(not(A), S, C, not(A1)) :- sql_cond_c(A, S, C, A1).
sql_cond_c(cmp(Op, X, Y), S, C, cmp(Op, V1, V2)) :-
    sql_operand_c(X, S, C, V1, T1),
    sql_operand_c(Y, S, C, V2, T2),
    rdbi_same_type(T1, T2).
sql_cond_c(in(X, Q), S, C, in(V, Run)) :-
    sql_operand_c(X, S, C, V, T),
    sql_compile(Q, S, As, Run),
    ( As = [_/T2] -> rdbi_same_type(T, T2) ; rdbi_error('wrong number of arguments') ).
sql_cond_c(exists(Q), S, _, exists(Run)) :- sql_compile(Q, S, _, Run).

% ---- running ----

sql_run(set(Op, L, R), Tuples) :-
    sql_run(L, T1), sql_run(R, T2),
    sql_setop(Op, T1, T2, T0),
    sql_dedupe(T0, Tuples).
sql_run(rows(Gens, W, Vals, D), Tuples) :-
    findall(Vals, (sql_gen(Gens), sql_true(W)), T0),
    sql_distinct(D, T0, Tuples).
sql_run(groups(Gens, W, Rows, Keys, Aggs, H, Vals, D), Tuples) :-
    findall(Keys-Rows, (sql_gen(Gens), sql_true(W)), KRs),
    ( Keys == [] -> pairs_values(KRs, All), Groups = [All] ; sql_group(KRs, Groups) ),
    % Aggregates first, while Rows is unbound; then Rows takes the group's first row, which gives
    % the group by columns their values.
    findall(Vals,
            ( member(G, Groups), maplist(sql_agg_value(Rows, G), Aggs),
              ( G = [Rows | _] -> true ; true ),
              sql_true(H) ),
            T0),
    sql_distinct(D, T0, Tuples).

sql_gen([]).
sql_gen([Row-Ts | Gens]) :- member(Row, Ts), sql_gen(Gens).

sql_true(true).
sql_true(and(A, B)) :- sql_true(A), sql_true(B).
sql_true(or(A, B)) :- ( sql_true(A) -> true ; sql_true(B) ).
sql_true(not(A)) :- \+ sql_true(A).
sql_true(cmp(Op, X, Y)) :- rdbi_compare(Op, X, Y).
sql_true(in(X, Run)) :- sql_run(Run, Ts), member([Y], Ts), sql_eq(X, Y), !.
sql_true(exists(Run)) :- sql_run(Run, [_ | _]).

sql_setop(union, A, B, C) :- append(A, B, C).
sql_setop(intersect, A, B, C) :- include(sql_member(B), A, C).
sql_setop(except, A, B, C) :- exclude(sql_member(B), A, C).

% Groups in the order of their first rows.
sql_group([], []).
sql_group([K-R | KRs], [[R | Rs] | Gs]) :- sql_split(KRs, K, Rs, Rest), sql_group(Rest, Gs).

sql_split([], _, [], []).
sql_split([K1-R | KRs], K, In, Out) :-
    ( sql_eq(K1, K) -> In = [R | In1], Out = Out1 ; In = In1, Out = [K1-R | Out1] ),
    sql_split(KRs, K, In1, Out1).

% An aggregate over a group. Over no rows (no group by, nothing selected) count and sum give 0,
% while avg, min and max have no value and the block gives no tuple.
sql_agg_value(Rows, G, a(F, D, V, R)) :-
    findall(V, member(Rows, G), Vs0),
    sql_distinct(D, Vs0, Vs),
    sql_aggregate(F, Vs, R).

sql_aggregate(count, Vs, N) :- length(Vs, N).
sql_aggregate(sum, Vs, S) :- sum_list(Vs, S).
sql_aggregate(avg, [V | Vs], A) :- sum_list([V | Vs], S), length([V | Vs], N), A is S / N.
sql_aggregate(min, [V | Vs], M) :- foldl(sql_better('<'), Vs, V, M).
sql_aggregate(max, [V | Vs], M) :- foldl(sql_better('>'), Vs, V, M).

sql_better(Op, X, M0, M) :- ( rdbi_compare(Op, X, M0) -> M = X ; M = M0 ).

sql_distinct(true, L, S) :- sql_dedupe(L, S).
sql_distinct(false, L, L).

% Duplicates removed, first occurrence kept; 30000 and 30000.0 are equal.
sql_dedupe([], []).
sql_dedupe([X | Xs], [X | S]) :- exclude(sql_eq(X), Xs, Ys), sql_dedupe(Ys, S).

sql_member(L, X) :- member(Y, L), sql_eq(X, Y), !.

% Equal values, or tuples of equal values.
sql_eq(X, Y) :- is_list(X), !, maplist(sql_eq, X, Y).
sql_eq(X, Y) :- rdbi_compare('=', X, Y).
