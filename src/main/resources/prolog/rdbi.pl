% rdbi.pl: the part of the query program that every language shares.
%
% RDBIServer keeps the database here:
%   rdbi_rel(Name, [Attr/Type, ...], Key)   Type is char or numeric, Key an atom like 'essn,pno'
%   rdbi_tup(Name, [Value, ...])            numbers for numeric, atoms with their quotes for char
% and runs each statement of a query window as
%   rdbi_exec(Lang, Index, Tokens, Result)
% where Lang is alg, drc, trc, sql or dbn, Index the statement's 1-based position, Tokens the
% statement's QueryTokenizer tokens without its ';', and Result ok(Name) or error(Message).
% A result is asserted as a relation of its own (rdbi_temp marks it) until rdbi_clear_temp.
% Each language defines LangQuery(Tokens, Attrs, Tuples), for example alg_query/3.

:- dynamic rdbi_rel/3, rdbi_tup/2, rdbi_temp/1.

rdbi_exec(Lang, Index, Tokens, Result) :-
    catch(( rdbi_statement(Lang, Index, Tokens, Name) -> Result = ok(Name)
          ; Result = error('syntax error')
          ),
          E, rdbi_error_result(E, Result)).

% rdbi_run(Lang, Index, Tokens, Status, Text): rdbi_exec's result as ok or error and its text.
rdbi_run(Lang, Index, Tokens, Status, Text) :-
    rdbi_exec(Lang, Index, Tokens, R), R =.. [Status, Text].

rdbi_error_result(rdbi_error(Msg), error(Msg)) :- !.
rdbi_error_result(E, error(Msg)) :- message_to_codes(E, Msg).

message_to_codes(E, Msg) :- format(atom(Msg), 'internal error: ~q', [E]).

rdbi_statement(Lang, Index, Tokens, Name) :-
    rdbi_head(Tokens, Index, Name, Names, Body),
    ( rdbi_rel(Name, _, _) -> rdbi_error('duplicate result name ~w', [Name]) ; true ),
    atom_concat(Lang, '_query', Pred),
    Goal =.. [Pred, Body, Attrs0, Tuples0],
    ( call(Goal) -> true ; rdbi_error('syntax error') ),
    rdbi_rename(Names, Attrs0, Attrs),
    ( Lang == sql -> Tuples = Tuples0 ; rdbi_set(Tuples0, Tuples) ),
    rdbi_store(Name, Attrs, Tuples).

% name := query | name(a1, ..., an) := query | query (named queryK)
rdbi_head([Name, ':', '=' | Body], _, Name, none, Body) :- rdbi_name(Name), !.
rdbi_head([Name, '(' | T], _, Name, Names, Body) :-
    rdbi_name(Name),
    phrase(rdbi_names(Names), T, [')', ':', '=' | Body]), !.
rdbi_head(Body, Index, Name, none, Body) :- atom_concat(query, Index, Name).

rdbi_names([N | Ns]) --> [N], { rdbi_name(N) }, ( [','] -> rdbi_names(Ns) ; { Ns = [] } ).

% A name begins with a lower-case letter.
rdbi_name(N) :- atom(N), atom_codes(N, [C | _]), code_type(C, lower).

rdbi_rename(none, Attrs, Attrs) :- !, rdbi_distinct(Attrs).
rdbi_rename(Names, Attrs0, Attrs) :-
    length(Names, N), length(Attrs0, N0),
    ( N =:= N0 -> true ; rdbi_error('wrong number of arguments') ),
    findall(A/T, (nth1(I, Names, A), nth1(I, Attrs0, _/T)), Attrs),
    rdbi_distinct(Attrs).

rdbi_distinct(Attrs) :-
    ( append(_, [A/_ | Rest], Attrs), memberchk(A/_, Rest)
    -> rdbi_error('duplicate result name ~w', [A]) ; true ).

rdbi_store(Name, Attrs, Tuples) :-
    findall(A, member(A/_, Attrs), As),
    atomic_list_concat(As, ',', Key),
    assertz(rdbi_rel(Name, Attrs, Key)),
    assertz(rdbi_temp(Name)),
    forall(member(T, Tuples), assertz(rdbi_tup(Name, T))).

rdbi_clear_temp :-
    forall(retract(rdbi_temp(N)), (retractall(rdbi_rel(N, _, _)), retractall(rdbi_tup(N, _)))).

rdbi_clear :- retractall(rdbi_rel(_, _, _)), retractall(rdbi_tup(_, _)), retractall(rdbi_temp(_)).

% Set semantics: duplicates removed, first occurrence kept.
rdbi_set(L, S) :- rdbi_set(L, [], S).
rdbi_set([], _, []).
rdbi_set([X | Xs], Seen, S) :-
    ( memberchk(X, Seen) -> S = S1 ; S = [X | S1] ), rdbi_set(Xs, [X | Seen], S1).

% ---- helpers for the languages ----

rdbi_error(Msg) :- throw(rdbi_error(Msg)).
rdbi_error(Fmt, Args) :- format(atom(Msg), Fmt, Args), throw(rdbi_error(Msg)).

% rdbi_relation(+Name, -Attrs): a database relation or an earlier result.
rdbi_relation(Name, Attrs) :-
    ( rdbi_name(Name), rdbi_rel(Name, Attrs, _) -> true ; rdbi_error('unknown relation ~w', [Name]) ).

rdbi_tuples(Name, Tuples) :- findall(T, rdbi_tup(Name, T), Tuples).

% rdbi_attr_index(+Attr, +Attrs, -Index, -Type): 1-based position of an attribute.
rdbi_attr_index(A, Attrs, I, T) :-
    ( nth1(I, Attrs, A/T) -> true ; rdbi_error('unknown attribute ~w', [A]) ).

% rdbi_constant(+Token, -Value, -Type): '''ab''' gives the char 'ab', 12 the numeric 12.
rdbi_constant(N, N, numeric) :- number(N), !.
rdbi_constant(C, C, char) :- atom(C), sub_atom(C, 0, 1, _, '''').

% Comparison operators as QueryTokenizer gives them.
rdbi_cmp_op('<=') --> ['<', '='], !.
rdbi_cmp_op('>=') --> ['>', '='], !.
rdbi_cmp_op('<>') --> ['<', '>'], !.
rdbi_cmp_op('<>') --> ['!', '='], !.
rdbi_cmp_op('=') --> ['='].
rdbi_cmp_op('<') --> ['<'].
rdbi_cmp_op('>') --> ['>'].

rdbi_same_type(T, T) :- !.
rdbi_same_type(_, _) :- rdbi_error('type mismatch').

% rdbi_compare(+Op, +V1, +V2): numbers as numbers, chars as text.
rdbi_compare(Op, V1, V2) :-
    ( number(V1), number(V2) -> rdbi_cmp(Op, V1, V2)
    ; rdbi_text(V1, S1), rdbi_text(V2, S2), compare(O, S1, S2), rdbi_order(Op, O)
    ).

rdbi_cmp('=', A, B) :- A =:= B.
rdbi_cmp('<>', A, B) :- A =\= B.
rdbi_cmp('<', A, B) :- A < B.
rdbi_cmp('<=', A, B) :- A =< B.
rdbi_cmp('>', A, B) :- A > B.
rdbi_cmp('>=', A, B) :- A >= B.

rdbi_order('=', =).
rdbi_order('<>', <).
rdbi_order('<>', >).
rdbi_order('<', <).
rdbi_order('<=', <).
rdbi_order('<=', =).
rdbi_order('>', >).
rdbi_order('>=', >).
rdbi_order('>=', =).

rdbi_text(V, S) :- atom(V), atom_concat('''', R, V), atom_concat(S, '''', R), !.
rdbi_text(V, V).

% ---- read by RDBIServer ----

% rdbi_tuple_line(+Name, -Line): one tuple as a line of the .rdb format.
rdbi_tuple_line(Name, Line) :-
    rdbi_tup(Name, Vs),
    maplist(rdbi_value_text, Vs, Ts),
    atomic_list_concat(Ts, ',', Line).

rdbi_value_text(V, T) :- float(V), V =:= truncate(V), !, X is truncate(V), atom_number(T, X).
rdbi_value_text(V, T) :- number(V), !, atom_number(T, V).
rdbi_value_text(V, V).

% rdbi_attributes(+Name, -Text): 'a/char,b/numeric'.
rdbi_attributes(Name, Text) :-
    rdbi_rel(Name, Attrs, _),
    findall(X, (member(A/T, Attrs), format(atom(X), '~w/~w', [A, T])), Xs),
    atomic_list_concat(Xs, ',', Text).

% rdbi_definition(+Name, -Text, -Key): the attributes as text and the key.
rdbi_definition(Name, Text, Key) :- rdbi_rel(Name, _, Key), rdbi_attributes(Name, Text).
