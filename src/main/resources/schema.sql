create schema if not exists finance;

create table if not exists finance.users
(
    id           serial primary key,
    username     text        not null unique,
    first_name   text        not null,
    tg_id        bigint,
    tg_user_name text,
    photo_url    text,
    password     text,
    is_active    boolean     not null default true,
    reg_date     date        not null default current_date,
    roles        text[]      not null default '{USER}',
    created_at   timestamptz not null default now(),
    updated_at   timestamptz not null default now()
);

create table if not exists finance.tokens
(
    id         serial primary key,
    token      text        not null,
    user_id    int         not null references finance.users (id),
    issued_at  timestamptz not null default now(),
    expires_at timestamptz not null,
    status     text        not null default 'ACTIVE'
);

create table if not exists finance.spaces
(
    id            serial primary key,
    name          text        not null,
    owner_id      int         not null references finance.users (id),
    is_deleted    boolean     not null default false,
    created_by_id int references finance.users (id),
    created_at    timestamptz not null default now(),
    updated_by_id int references finance.users (id),
    updated_at    timestamptz not null default now()
);

create table if not exists finance.spaces_participants
(
    space_id        int not null references finance.spaces (id),
    participants_id int not null references finance.users (id),
    primary key (space_id, participants_id)
);

create table if not exists finance.categories_etalon
(
    id          serial primary key,
    type        text not null,
    name        text not null unique,
    description text not null,
    icon        text not null
);

insert into finance.categories_etalon (type, name, description, icon)
values ('INCOME', 'Зарплата', 'Заработная плата', '💰'),
       ('EXPENSE', 'Продукты', 'Продукты и хозяйственные товары', '🛒'),
       ('EXPENSE', 'Жильё', 'Аренда и коммунальные платежи', '🏠'),
       ('EXPENSE', 'Транспорт', 'Проезд и топливо', '🚌'),
       ('EXPENSE', 'Развлечения', 'Кафе, кино, хобби', '🎉')
on conflict (name) do nothing;

create table if not exists finance.categories
(
    id            serial primary key,
    space_id      int         not null references finance.spaces (id),
    type          text        not null,
    name          text        not null,
    description   text        not null,
    icon          text        not null,
    is_deleted    boolean     not null default false,
    created_by_id int references finance.users (id),
    created_at    timestamptz not null default now(),
    updated_by_id int references finance.users (id),
    updated_at    timestamptz not null default now(),
    unique (space_id, name)
);

create table if not exists finance.transactions
(
    id            serial primary key,
    space_id      int         not null references finance.spaces (id),
    parent_id     int references finance.transactions (id),
    type          text        not null,
    kind          text        not null,
    category_id   int         not null references finance.categories (id),
    comment       text        not null,
    amount        numeric     not null,
    fees          numeric     not null default 0,
    date          date        not null,
    is_deleted    boolean     not null default false,
    is_done       boolean     not null default false,
    created_by_id int         not null references finance.users (id),
    created_at    timestamptz not null default now(),
    updated_at    timestamptz not null default now()
);

create table if not exists finance.recurrent_operations
(
    id            serial primary key,
    space_id      int         not null references finance.spaces (id),
    category_id   int         not null references finance.categories (id),
    name          text        not null,
    amount        numeric     not null,
    date          int         not null,
    created_by_id int         not null references finance.users (id),
    created_at    timestamptz not null default now(),
    updated_by_id int references finance.users (id),
    updated_at    timestamptz
);

create table if not exists finance.goals
(
    id            serial primary key,
    space_id      int         not null references finance.spaces (id),
    type          text        not null,
    name          text        not null,
    description   text,
    amount        numeric     not null,
    until_date    date        not null,
    created_by_id int         not null references finance.users (id),
    created_at    timestamptz not null default now(),
    updated_by_id int references finance.users (id),
    updated_at    timestamptz
);

create table if not exists finance.goals_components
(
    id            serial primary key,
    goal_id       int     not null references finance.goals (id) on delete cascade,
    name          text    not null,
    amount        numeric not null,
    is_done       boolean not null default false,
    date          date    not null,
    created_by_id int references finance.users (id),
    updated_by_id int references finance.users (id)
);

create table if not exists finance.goals_transactions
(
    goal_id         int not null references finance.goals (id) on delete cascade,
    transactions_id int not null references finance.transactions (id),
    primary key (goal_id, transactions_id)
);

create table if not exists finance.currencies_ref
(
    code   text primary key,
    name   text not null,
    symbol text not null
);
