create table if not exists item(id serial primary key, name varchar(100) not null, created timestamp default now());
